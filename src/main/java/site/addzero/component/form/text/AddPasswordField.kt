/*
 * Renders a password input by wrapping AddTextField with a lock leading icon, the password
 * keyboard type and a trailing show/hide toggle. A remembered local flag picks both the toggle
 * icon and the visual transformation, so one click on the toggle changes the masking and the icon
 * together. Nullable parameters are turned into non-null defaults before they reach AddTextField.
 */
package site.addzero.component.form.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import site.addzero.component.button.AddIconButton
import site.addzero.core.validation.RegexEnum

/**
 * Null label, validators, modifier and errorMessages fall back to "", an empty list, Modifier and
 * an empty list. By default the field is required and is checked against RegexEnum.PASSWORD.
 */
@Composable
fun AddPasswordField(value: String,
                     onValueChange: (String) -> Unit,
                     label: String? = "密码",
                     enabled: Boolean = true,
                     validators: List<Pair<(String) -> Boolean, String>>? = listOf(),
                     regexValidator: RegexEnum? = RegexEnum.PASSWORD,
                     otherIcon: @Composable (() -> Unit)? = null,
                     onErrMsgChange: ((String, String) -> Unit)? = null,
                     modifier: Modifier? = Modifier,
                     errorMessages: List<String>? = listOf(),
                     remoteValidationConfig: RemoteValidationConfig? = null,
                     isRequired: Boolean = true,
) {
    // The flag starts false, so text is masked, and only the trailing button changes it. Callers
    // cannot read or set it, and it lasts only while this composable stays in the composition.
    var passwordVisible by remember { mutableStateOf(false) }
    val visibilityIcon = when (passwordVisible) {
        true -> Icons.Default.VisibilityOff
        false -> Icons.Default.Visibility
    }
    // Masking changes only what is displayed: onValueChange still receives the plain typed text.
    val visualTransformation = when (passwordVisible) {
        true -> VisualTransformation.None
        false -> PasswordVisualTransformation()
    }

    // AddTextField takes the inverse of enabled as disable.
    AddTextField(
        value = value,
        onValueChange = onValueChange,
        label = label ?: "",
        isRequired = isRequired,
        validators = validators ?: emptyList(),
        regexEnum = regexValidator,
        modifier = modifier ?: Modifier,
        onErrMsgChange = onErrMsgChange,
        leadingIcon = Icons.Default.Lock,
        disable = !enabled,
        trailingIcon = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The description names the action a click performs: hide while visible, show
                // while masked.
                AddIconButton(
                    desc = if (passwordVisible) "隐藏密码" else "显示密码",
                    icon = visibilityIcon,
                    onClick = { passwordVisible = !passwordVisible },
                )
                // An optional extra icon goes after the toggle in the same row, and nothing is
                // added when it is null.
                otherIcon?.let {
                    it()
                }
            }
        },
        keyboardType = KeyboardType.Password,
        visualTransformation = visualTransformation,
        errorMessages = errorMessages ?: emptyList(),
        remoteValidationConfig = remoteValidationConfig,
    )
}
