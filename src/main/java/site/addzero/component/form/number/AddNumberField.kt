/*
 * Two thin wrappers around AddTextField that differ only in the RegexEnum rule and keyboard type
 * they pass. Value, onValueChange and label are passed through unchanged.
 */
package site.addzero.component.form.number

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import site.addzero.component.form.text.AddTextField
import site.addzero.core.validation.RegexEnum

/**
 * 整数输入框，失焦或按下完成时按 RegexEnum.INTEGER 校验
 */
@Composable
fun AddIntegerField(value: String, onValueChange: (String) -> Unit, label: String) {
    AddTextField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        regexEnum = RegexEnum.INTEGER,
        keyboardType = KeyboardType.Number,
    )
}

/**
 * 小数输入框，失焦或按下完成时按 RegexEnum.DECIMAL 校验
 */
@Composable
fun AddDecimalField(value: String, onValueChange: (String) -> Unit, label: String) {
    // DECIMAL accepts forms like -0.25 and 3 but rejects "1." and ".5", as RegexEnumTest checks.
    AddTextField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        regexEnum = RegexEnum.DECIMAL,
        keyboardType = KeyboardType.Decimal,
    )
}
