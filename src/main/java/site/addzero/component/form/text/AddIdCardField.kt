package site.addzero.component.form.text

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import site.addzero.core.validation.RegexEnum

/**
 * 身份证号输入框（18位）
 * 自动校验身份证格式，可选编辑状态管理
 *
 * 示例：
 * ```kotlin
 * AddIdCardField(
 *     value = idCard,
 *     onValueChange = { idCard = it },
 *     label = "身份证号",
 *     isRequired = true,
 *     enabled = isEditing,
 * )
 * ```
 */
@Composable
fun AddIdCardField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isRequired: Boolean = false,
    enabled: Boolean = true,
    placeholder: String? = "请输入身份证号",
    supportingText: String? = null,
    maxLength: Int = 18,
    onValidate: ((isValid: Boolean) -> Unit)? = null
) {

    // Validation is delegated to AddTextField using RegexEnum.ID_CARD, and the result is reported
    // through onValidate. maxLength defaults to 18 to match the 18-digit format, so raising it
    // allows input the regex may reject. enabled is inverted here because AddTextField takes
    // disable.
    AddTextField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        placeholder = placeholder ?: "",
        isRequired = isRequired,
        regexEnum = RegexEnum.ID_CARD,
        maxLength = maxLength,
        onValidate = onValidate,
        leadingIcon = Icons.Default.Badge,
        disable = !enabled,
        // The given supportingText takes the place of the character counter.
        supportingText = { Text(supportingText ?: "${value.length}/$maxLength") },
    )
}
