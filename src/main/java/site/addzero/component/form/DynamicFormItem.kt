/*
 * Picks an input widget for one form value by matching the kmpType string. Integer-like names get
 * an integer field, decimal names get a decimal field, and "Boolean" gets a switch with a label.
 * Anything else gets a single-line text field. Every branch reports edits through the same
 * onValueChange callback. The text branch also keeps local state that is keyed on the incoming
 * value.
 */
package site.addzero.component.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import site.addzero.component.form.number.AddDecimalField
import site.addzero.component.form.number.AddIntegerField
import site.addzero.util.str.containsAnyIgnoreCase

/**
 * 根据 KMP 类型动态渲染表单元素
 */
@Composable
fun DynamicFormItem(value: Any?, onValueChange: (Any) -> Unit,title:String?, kmpType: String) {
    // The first matching branch wins, so a type name that matches both the integer and decimal
    // lists goes to the integer field.
    when {
        kmpType.containsAnyIgnoreCase(arrayOf("Long", "Integer","Int","Short")) ->
            AddIntegerField(value = value?.toString() ?: "", onValueChange = onValueChange, label = title?:"")

        kmpType.containsAnyIgnoreCase(arrayOf("Float", "Double","BigDecimal")) ->
            AddDecimalField(value = value?.toString() ?: "", onValueChange = onValueChange, label = title?:"")

        kmpType.containsAnyIgnoreCase(arrayOf("Boolean")) -> {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A null or non-Boolean value shows as unchecked, and each toggle passes the new
                // Boolean to onValueChange.
                Switch(
                    checked = value as? Boolean == true,
                    onCheckedChange = onValueChange
                )
                // The label reads the incoming value rather than the switch state, so it changes
                // only after the caller passes the new value back.
                Text(if (value as? Boolean == true) "是" else "否", Modifier.width(40.dp))
            }
        }

        else -> {
            // 字符串输入框
            val textValue = remember(value) { mutableStateOf(value?.toString() ?: "") }
            // Because the text state is remembered with value as its key, the typed text is
            // replaced whenever the caller supplies a different value.
            OutlinedTextField(
                value = textValue.value,
                onValueChange = remember(textValue, onValueChange) {  {
                    // Local state is set first so the keystroke shows even if the caller does not
                    // feed the value back.
                    textValue.value = it
                    onValueChange(it)
                }},
                label = { Text(title?:"") },
                modifier = Modifier.width(160.dp),
                singleLine = true,
            )
        }
    }
}
