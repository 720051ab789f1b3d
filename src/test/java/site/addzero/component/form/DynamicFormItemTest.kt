/*
 * A Compose UI test checking that DynamicFormItem chooses a control from a type name. Number-like
 * names give fields whose label gets a required star, Boolean gives a toggle, and String gives a
 * plain text field. changes records, in order, every value the recording callbacks pass out, and
 * the final assertion pins that order.
 */
package site.addzero.component.form

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import site.addzero.core.validation.RegexEnum

class DynamicFormItemTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun picksControlByTypeName() {
        val changes = mutableListOf<Any>()
        val age = mutableStateOf<Any?>(null)
        val price = mutableStateOf<Any?>(null)
        rule.setContent {
            Column {
                DynamicFormItem(age.value, { age.value = it; changes += it }, "年龄", "Int")
                // A fully qualified Java type name with a non-null starting value, which is later
                // expected to show as "7".
                DynamicFormItem(7L, {}, "编号", "java.lang.Long")
                DynamicFormItem(price.value, { price.value = it }, "价格", "Double")
                // A null value for BigDecimal; the EditableText check below covers it too.
                DynamicFormItem(null, {}, "金额", "BigDecimal")
                DynamicFormItem(false, { changes += it }, "启用", "Boolean")
                DynamicFormItem(null, { changes += it }, "备注", "String")
            }
        }
        // The number fields mark themselves required, the plain text field does not.
        rule.onNodeWithText("年龄 *").assertExists()
        rule.onNodeWithText("编号 *").assertExists()
        rule.onNodeWithText("价格 *").assertExists()
        rule.onNodeWithText("金额 *").assertExists()
        rule.onNodeWithText("7").assertExists()
        // No field may render a null value as the literal text "null".
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("null")))
            .assertDoesNotExist()

        rule.onNodeWithText("否").assertExists()
        // onNode needs exactly one toggleable node; clicking the Boolean item records true.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState)).performClick()

        rule.onNodeWithText("备注").performTextInput("hi")
        rule.onNodeWithText("备注").assertTextEquals("备注", "hi")

        // This input breaks INTEGER. The error, with a bullet prefix, is looked for after the IME
        // action.
        rule.onNodeWithText("年龄 *").performTextInput("abc")
        rule.onNodeWithText("年龄 *").performImeAction()
        rule.onNodeWithText("• ${RegexEnum.INTEGER.message}").assertExists()
        // Price's callback only writes state, so this input never reaches changes.
        rule.onNodeWithText("价格 *").performTextInput("1.5x")
        rule.onNodeWithText("价格 *").performImeAction()
        rule.onNodeWithText("• ${RegexEnum.DECIMAL.message}").assertExists()

        // Worked order: true from the toggle, then "hi" from the remark field, then "abc" from the
        // age field.
        assertEquals(listOf<Any>(true, "hi", "abc"), changes)
    }
}
