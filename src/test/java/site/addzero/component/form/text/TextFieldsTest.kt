/*
 * UI tests for the text-field family, each driving one field through the editable node that
 * field() finds. They pin down several behaviours: input cut to maxLength with a counter, rule
 * errors shown with a bullet prefix, and results reported on focus loss or an IME action. They
 * also cover a remote existence check that waits out its debounce, password masking with its show
 * and hide toggle, and ID card length and rule checks.
 */
package site.addzero.component.form.text

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import site.addzero.core.validation.RegexEnum

class TextFieldsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Matches the single node that carries editable text, and fails if the content has more than
     * one.
     */
    private fun field() = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText))

    @Test
    fun textFieldCutsCountsValidatesAndClears() {
        var text by mutableStateOf("")
        val ruleErrors = mutableListOf<String>()
        val results = mutableListOf<Boolean>()
        lateinit var focusManager: FocusManager
        rule.setContent {
            focusManager = LocalFocusManager.current
            AddTextField(
                value = text,
                onValueChange = { text = it },
                label = "名称",
                maxLength = 5,
                validators = listOf({ s: String -> !s.contains("x") } to "不能含x"),
                onErrMsgChange = { _, msg -> ruleErrors += msg },
                onValidate = { results += it },
            )
        }
        // Seven characters typed, five kept: "abcxefg" becomes "abcxe", and the counter reads 5/5.
        field().performTextInput("abcxefg")
        assertEquals("abcxe", text)
        rule.onNodeWithText("5/5").assertExists()
        // Typing alone reports no validation result.
        assertEquals(emptyList<Boolean>(), results)

        // Clearing focus triggers the first check. "abcxe" contains x, so the rule message shows,
        // onErrMsgChange gets it, and false is recorded.
        rule.runOnIdle { focusManager.clearFocus() }
        rule.onNodeWithText("• 不能含x").assertExists()
        assertEquals(listOf("不能含x"), ruleErrors)
        assertEquals(listOf(false), results)

        // An empty value plus an IME action shows the required message, built from the label.
        field().performTextReplacement("")
        field().performImeAction()
        rule.onNodeWithText("• 名称为必填项").assertExists()

        field().performTextInput("abc")
        // Typing removes the required message before any new IME action.
        rule.onNodeWithText("• 名称为必填项").assertDoesNotExist()
        field().performImeAction()
        // Worked list: false from the focus loss, false from the empty value, true for "abc".
        assertEquals(listOf(false, false, true), results)
    }

    @Test
    fun remoteCheckAddsExistsAfterDebounce() {
        val results = mutableListOf<Boolean>()
        // A manual clock lets the test step through the debounce.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            AddTextField(
                value = "tom",
                onValueChange = {},
                label = "用户名",
                onValidate = { results += it },
                remoteValidationConfig = RemoteValidationConfig(debounceTime = 300),
                remoteValidationConfigPredicate = { _, input -> input == "tom" },
            )
        }
        field().performImeAction()
        // At 100 ms the debounce has not elapsed, so no message is expected yet.
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("• 用户名已存在").assertDoesNotExist()
        // At 500 ms in total the 300 ms wait is over, and the existence message must show.
        rule.mainClock.advanceTimeBy(400)
        rule.onNodeWithText("• 用户名已存在").assertExists()
        assertEquals(listOf(false), results)
    }

    @Test
    fun passwordMasksTogglesAndChecksRule() {
        var text by mutableStateOf("")
        rule.setContent {
            AddPasswordField(
                value = text,
                onValueChange = { text = it },
                otherIcon = { Icon(Icons.Default.Info, contentDescription = "其他") },
                remoteValidationConfig = RemoteValidationConfig(debounceTime = 0),
            )
        }
        field().performTextInput("abc")
        assertEquals("abc", text)
        // The Password semantics key marks the field as masked, and the shown text is bullets.
        field().assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Password))
        field().assertTextContains("•••")

        rule.onNodeWithContentDescription("其他").assertExists()
        // The toggle's content description switches between show and hide as it is clicked.
        rule.onNodeWithContentDescription("显示密码").performClick()
        field().assertTextContains("abc")
        rule.onNodeWithContentDescription("隐藏密码").performClick()
        rule.onNodeWithContentDescription("显示密码").assertExists()

        field().performImeAction()
        // "abc" fails PASSWORD: it is under 8 characters and has no digit.
        rule.onNodeWithText("• ${RegexEnum.PASSWORD.message}").assertExists()

        // With no existence check given, a valid password is not reported as taken.
        field().performTextReplacement("abc12345")
        // "abc12345" passes PASSWORD, so only a remote check could add a message here.
        field().performImeAction()
        rule.onNodeWithText("• 密码已存在").assertDoesNotExist()
    }

    @Test
    fun idCardValidatesLimitsAndDisables() {
        var text by mutableStateOf("")
        var enabled by mutableStateOf(true)
        val results = mutableListOf<Boolean>()
        rule.setContent {
            AddIdCardField(
                value = text,
                onValueChange = { text = it },
                label = "身份证号",
                enabled = enabled,
                onValidate = { results += it },
            )
        }
        // Twenty characters typed, 18 kept, the ID card length, and the counter reads 18/18.
        field().performTextInput("11010519491231002X99")
        assertEquals("11010519491231002X", text)
        rule.onNodeWithText("18/18").assertExists()
        field().performImeAction()
        assertEquals(listOf(true), results)

        // Seventeen characters with a letter fail ID_CARD, adding false after the earlier true.
        field().performTextReplacement("1101051949123100A")
        field().performImeAction()
        rule.onNodeWithText("• ${RegexEnum.ID_CARD.message}").assertExists()
        assertEquals(listOf(true, false), results)

        // Changing enabled recomposes the field as disabled.
        enabled = false
        field().assertIsNotEnabled()
    }
}
