/*
 * Renders a Material3 outlined text field that checks its own input and shows the resulting error
 * messages below it. Error flag, message list, focus flag and the pending remote-check job are
 * remembered per composition and shared between the field's callbacks and the private validate
 * function. Typing trims the input to maxLength, passes it to onValueChange, and can only clear an
 * existing error. A full check runs on losing focus or pressing Done. That check runs the local
 * rules first, and only when they pass does it start a debounced, cancellable remote existence
 * check that may add one more error.
 */
package site.addzero.component.form.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import site.addzero.core.validation.RegexEnum

/**
 * 可自定义的文本输入框组件，支持必填验证、自定义验证规则、最大字符数限制和远程数据存在性验证
 * 使用Material3的Outlined样式
 * 
 * @param value 输入框的当前值
 * @param onValueChange 值变化的回调函数
 * @param label 标签文本，默认为空字符串
 * @param placeholder 占位提示文本，默认为"请输入" + label
 * @param isRequired 是否为必填项，默认为true
 * @param validators 自定义验证规则列表，每个规则包含一个验证函数和对应的错误提示
 *                   格式为：Pair<验证函数: (String)->Boolean, 错误提示: String>
 * @param regexEnum 正则验证规则
 * @param modifier 自定义修饰符
 * @param maxLines 最大行数，默认为1
 * @param maxLength 最大输入字符长度
 * @param onValidate 验证结果回调，返回true表示验证通过，false表示验证失败
 * @param leadingIcon 输入框前导图标
 * @param disable 是否禁用输入框
 * @param supportingText 输入框辅助文本，默认在设置了最大长度时显示字符计数
 * @param trailingIcon 输入框尾随图标
 * @param keyboardType 键盘类型，默认为文本输入
 * @param visualTransformation 视觉转换，用于密码等特殊输入类型
 * @param onErrMsgChange 错误消息变化的回调函数
 * @param errorMessages 初始错误消息
 * @param remoteValidationConfig 远程验证配置，用于检查数据是否已存在
 * @param remoteValidationConfigPredicate 检查数据是否存在的函数，接受远程验证配置和输入的值并返回是否存在
 */
@Composable
fun AddTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    placeholder: String = "请输入" + label,
    isRequired: Boolean = true,
    validators: List<Pair<(String) -> Boolean, String>> = emptyList(),
    regexEnum: RegexEnum? = null,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    maxLength: Int? = null,
    onValidate: ((Boolean) -> Unit)? = null,
    leadingIcon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    disable: Boolean = false,  // 控制输入框是否可编辑
    supportingText: (@Composable () -> Unit)? = {
        maxLength?.let {
            // The default counter is shown only when maxLength is set; for example, value "abc"
            // with maxLength 20 shows "3/20".
            Text(
                text = "${value.length}/$it",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    },
    trailingIcon: (@Composable () -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onErrMsgChange: ((String, String) -> Unit)? = null,
    errorMessages: List<String> = emptyList(),
    remoteValidationConfig: RemoteValidationConfig? = null,
    remoteValidationConfigPredicate: (RemoteValidationConfig, String) -> Boolean = { _, _ -> false }
) {
    // 错误状态管理
    val isErrorState = remember { mutableStateOf(false) }
    // This is seeded from errorMessages on first composition only, because remember has no key, so
    // later changes to that parameter do not reach this state.
    val errorMessagesState = remember { mutableStateOf(errorMessages) } // 错误消息
    val hasFocusState = remember { mutableStateOf(false) } // 焦点状态
    val coroutineScope = rememberCoroutineScope()
    // Holds the last launched remote check so that the next validate call can cancel it before
    // starting another.
    val remoteValidationJobState = remember { mutableStateOf<Job?>(null) }

    // 文本框样式
    val textFieldShape = RoundedCornerShape(12.dp)

    // 创建Column包装TextField和错误信息
    Column(modifier = modifier) {
        OutlinedTextField(
            value = value,
            onValueChange = { newValue ->
                // 如果设置了最大长度，则截取输入的文本
                val finalValue = if (maxLength != null && newValue.length > maxLength) {
                    // For example, pasting 12 characters with maxLength 10 keeps only the first
                    // 10, and that trimmed value is what reaches onValueChange.
                    newValue.take(maxLength)
                } else {
                    newValue
                }
                onValueChange(finalValue)
                
                // 已有错误时实时检查是否已修复
                if (isErrorState.value) {
                    // While typing, only the required and length rules are re-checked; regex,
                    // custom and remote rules wait for the next blur or Done.
                    val errors = mutableListOf<String>()
                    
                    // The test runs on finalValue rather than the value parameter, which still
                    // holds the text from before this edit.
                    if (isRequired && finalValue.isEmpty()) {
                        errors.add("${label}为必填项")
                    }
                    
                    if (maxLength != null && finalValue.length > maxLength) {
                        errors.add("输入内容不能超过${maxLength}个字符")
                    }
                    
                    // 如果所有错误都已修复，清除错误状态
                    if (errors.isEmpty()) {
                        // Clearing happens even if the shown errors came from regex, custom or
                        // remote rules. For example, a required field showing a regex error loses
                        // it as soon as the text is non-empty.
                        isErrorState.value = false
                        errorMessagesState.value = emptyList()
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    // The first call comes when the field is laid out unfocused; that is no blur.
                    val hadFocus = hasFocusState.value
                    // The focus seen by this callback is stored so that the next callback can tell
                    // a real loss of focus from the initial unfocused one.
                    hasFocusState.value = focusState.isFocused

                    // On gaining focus, only the remote "already exists" message is dropped, so
                    // the remote check can run again after the user edits.
                    if (focusState.isFocused) {
                        // 有焦点时，只清除远程验证相关的错误
                        if (remoteValidationConfig != null) {
                            // The filter matches the exact text that validate adds. For example,
                            // label "用户名" with list ["用户名已存在"] becomes empty, and the error flag
                            // turns off.
                            errorMessagesState.value = errorMessagesState.value.filter { it != "${label}已存在" }
                            // The error flag is recomputed from what is left, so local-rule errors
                            // stay visible.
                            isErrorState.value = errorMessagesState.value.isNotEmpty()
                        }
                    } else if (hadFocus) {
                        // 失去焦点时进行完整验证
                        validate(
                            isRequired = isRequired,
                            label = label,
                            maxLength = maxLength,
                            regexEnum = regexEnum,
                            validators = validators,
                            remoteValidationConfig = remoteValidationConfig,
                            coroutineScope = coroutineScope,
                            onValidate = onValidate,
                            onErrMsgChange = onErrMsgChange,
                            isErrorState = isErrorState,
                            errorMessagesState = errorMessagesState,
                            remoteValidationJobState = remoteValidationJobState,
                            remoteValidationConfigPredicate = remoteValidationConfigPredicate,
                            input = value // 传递当前值用于验证
                        )
                    }
                },
            enabled = !disable,  // 设置输入框的启用/禁用状态
            label = { Text(if (isRequired) "$label *" else label) },
            placeholder = { Text(placeholder) },
            leadingIcon = {
                if (leadingIcon != null) {
                    // The icon takes the error colour while the error flag is set and the primary
                    // colour otherwise.
                    Icon(
                        imageVector = leadingIcon,
                        contentDescription = null,
                        tint = if (isErrorState.value) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.primary
                    )
                }
            },
            trailingIcon = trailingIcon,
            supportingText = supportingText,
            isError = isErrorState.value,
            visualTransformation = visualTransformation,
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    // 按下回车时进行完整验证
                    validate(
                        isRequired = isRequired,
                        label = label,
                        maxLength = maxLength,
                        regexEnum = regexEnum,
                        validators = validators,
                        remoteValidationConfig = remoteValidationConfig,
                        coroutineScope = coroutineScope,
                        onValidate = onValidate,
                        onErrMsgChange = onErrMsgChange,
                        isErrorState = isErrorState,
                        errorMessagesState = errorMessagesState,
                        remoteValidationJobState = remoteValidationJobState,
                        remoteValidationConfigPredicate = remoteValidationConfigPredicate,
                        input = value
                    )
                }
            ),
            singleLine = maxLines == 1,
            maxLines = maxLines,
            shape = textFieldShape,
        )
        
        // 错误信息展示区域
        if (isErrorState.value && errorMessagesState.value.isNotEmpty()) {
            // The list shows only when the flag is set and at least one message exists, so a flag
            // with an empty list shows only the field's error styling.
            Column(
                modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Messages appear in the order validate added them: required, length, regex,
                // custom, then remote.
                errorMessagesState.value.forEach { message ->
                    Text(
                        text = "• $message",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * 统一的验证逻辑函数
 */
private fun validate(
    isRequired: Boolean,
    label: String,
    maxLength: Int?,
    regexEnum: RegexEnum?,
    validators: List<Pair<(String) -> Boolean, String>>,
    remoteValidationConfig: RemoteValidationConfig?,
    coroutineScope: CoroutineScope,
    onValidate: ((Boolean) -> Unit)?,
    onErrMsgChange: ((String, String) -> Unit)?,
    isErrorState: MutableState<Boolean>,
    errorMessagesState: MutableState<List<String>>,
    remoteValidationJobState: MutableState<Job?>,
    remoteValidationConfigPredicate: (RemoteValidationConfig, String) -> Boolean,
    input: String // 直接传递当前值进行验证
): Boolean {
    // 基础验证
    val errors = mutableListOf<String>()

    // 必填项验证
    if (isRequired && input.isEmpty()) {
        // The empty test is exact, so input of only spaces passes the required rule.
        errors.add("${label}为必填项")
    }

    // 最大长度验证
    if (maxLength != null && input.length > maxLength) {
        errors.add("输入内容不能超过${maxLength}个字符")
    }

    // 正则表达式验证
    if (regexEnum != null && input.isNotBlank()) {
        // This is skipped for blank input, so an optional field left blank is not flagged by the
        // regex rule. The returned pair is read as (passed, message).
        val validationResult = RegexEnum.validate(input, regexEnum)
        if (!validationResult.first) {
            errors.add(validationResult.second)
        }
    }

    // 自定义验证规则
    validators.forEach { (validator, errorMessage) ->
        if (!validator(input)) {
            // Every failing custom rule adds its own message, so several can show at once.
            errors.add(errorMessage)
            // Only custom-rule failures are reported through onErrMsgChange; required, length,
            // regex and remote errors are not.
            onErrMsgChange?.invoke(input, errorMessage)
        }
    }

    // 更新基础错误状态
    isErrorState.value = errors.isNotEmpty()
    // The message list is replaced, not merged, so errors from an earlier check disappear when
    // they no longer apply.
    errorMessagesState.value = errors

    // 如果有远程验证配置并且基础验证通过，则进行远程验证
    if (remoteValidationConfig != null && !isErrorState.value && input.isNotBlank()) {
        // If a second validation starts while the first is still waiting in its delay, the first
        // is cancelled and its predicate never runs.
        remoteValidationJobState.value?.cancel()

        // 使用传入的coroutineScope启动协程
        remoteValidationJobState.value = coroutineScope.launch {
            // The delay comes before the predicate, so cancellation during the wait skips the
            // predicate call entirely.
            delay(remoteValidationConfig.debounceTime)

            // A true result means the value already exists. The default predicate always returns
            // false, so without a supplied one the remote check never adds an error.
            val exists = remoteValidationConfigPredicate(remoteValidationConfig, input)
            if (exists) {
                // This adds to the same list object already placed in errorMessagesState, then
                // assigns it again so the state holds the list with the remote message.
                errors.add("${label}已存在")
                // The flag is set directly because a remote check only starts after every local
                // rule has passed.
                isErrorState.value = true
                errorMessagesState.value = errors
            }

            // 调用验证结果回调
            onValidate?.invoke(!isErrorState.value)
        }
    } else {
        // 调用验证结果回调
        onValidate?.invoke(!isErrorState.value)
    }

    // When a remote check was launched, this result reflects only the local rules and onValidate
    // is called later from the coroutine. The callers shown here ignore the return value.
    return !isErrorState.value
}
