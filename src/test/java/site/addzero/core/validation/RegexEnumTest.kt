/*
 * Table tests for RegexEnum.validate. Each good input must return true and each bad one false,
 * always paired with the rule's message. The input is the assertion message, so a failure names
 * it.
 */
package site.addzero.core.validation

import org.junit.Assert.assertEquals
import org.junit.Test

class RegexEnumTest {
    private fun check(regexEnum: RegexEnum, good: List<String>, bad: List<String>) {
        good.forEach { assertEquals(it, Pair(true, regexEnum.message), RegexEnum.validate(it, regexEnum)) }
        bad.forEach { assertEquals(it, Pair(false, regexEnum.message), RegexEnum.validate(it, regexEnum)) }
    }

    @Test
    fun password() = check(
        RegexEnum.PASSWORD,
        good = listOf("abc12345", "A1l1Q6t2o5U1l4E5m4V4", "pass word1!"),
        bad = listOf("abc1234", "A1e4D6l2a2Z8w5W4p8K4w", "abcdefgh", "12345678"),
    )

    @Test
    fun idCard() = check(
        RegexEnum.ID_CARD,
        good = listOf("110105194912310021", "11010519491231002X"),
        bad = listOf("11010519491231002", "1101051949123100211", "11010519491231002x", "1101051949A231002X"),
    )

    @Test
    fun numbers() {
        check(RegexEnum.INTEGER, good = listOf("0", "-42"), bad = listOf("1.5", "abc", "-", "1-2"))
        // DECIMAL needs digits on both sides of the point, so "1." and ".5" fail.
        check(RegexEnum.DECIMAL, good = listOf("3", "-0.25"), bad = listOf("1.", ".5", "1.2.3", "abc"))
    }
}
