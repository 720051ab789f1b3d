/*
 * A desktop demo that stacks the form controls in one scrolling column inside a Compose window.
 * Each control's value lives in a remembered state declared inside the column, and its change
 * callback writes back into that state, so typed or picked values appear on the next
 * recomposition. Both tree selectors share one loader that suspends for 300 ms and then returns
 * the fixed depts list.
 */
package site.addzero.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import kotlinx.coroutines.delay
import site.addzero.component.form.DynamicFormItem
import site.addzero.component.form.selector.AddGenericMultiSelector
import site.addzero.component.form.selector.AddGenericSingleSelector
import site.addzero.component.form.text.AddIdCardField
import site.addzero.component.form.text.AddPasswordField
import site.addzero.component.form.text.AddTextField

/**
 * Tree node for the selectors: id serves as getId and children as getChildren. An empty children
 * list marks a leaf.
 */
data class Dept(val id: Int, val name: String, val children: List<Dept> = emptyList())

/**
 * Two root departments, each with leaf children, so the selectors show two levels.
 */
private val depts = listOf(
    Dept(1, "研发部", listOf(Dept(11, "前端组"), Dept(12, "后端组"))),
    Dept(2, "市场部", listOf(Dept(21, "品牌组"))),
)

/** Example window: each control with its state fed back, so typing and picking show. */
fun main() = application {
    /**
     * The window is 900 dp tall; the column inside scrolls when its controls need more height.
     */
    Window(onCloseRequest = ::exitApplication, title = "表单控件示例", state = rememberWindowState(height = 900.dp)) {
        MaterialTheme {
            Surface(Modifier.fillMaxSize()) {
                Column(
                    Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    var name by remember { mutableStateOf("") }
                    var password by remember { mutableStateOf("") }
                    var idCard by remember { mutableStateOf("") }
                    // DynamicFormItem values are held as Any? because its callback value is
                    // assigned straight into these states.
                    var age by remember { mutableStateOf<Any?>(null) }
                    var price by remember { mutableStateOf<Any?>(null) }
                    // The Boolean item starts from false rather than null.
                    var active by remember { mutableStateOf<Any?>(false) }
                    var remark by remember { mutableStateOf<Any?>(null) }
                    var dept by remember { mutableStateOf<Dept?>(null) }
                    var teams by remember { mutableStateOf(listOf<Dept>()) }
                    // maxLength and the validator pairs (a predicate to an error message) go to
                    // AddTextField. This rule fails any input that contains a space.
                    AddTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = "用户名",
                        maxLength = 10,
                        validators = listOf({ s: String -> !s.contains(" ") } to "不能含空格"),
                    )
                    AddPasswordField(value = password, onValueChange = { password = it })
                    AddIdCardField(value = idCard, onValueChange = { idCard = it }, label = "身份证号")
                    // The last argument is a type name that chooses which control DynamicFormItem
                    // draws, as DynamicFormItemTest checks.
                    DynamicFormItem(age, { age = it }, "年龄", "Int")
                    DynamicFormItem(price, { price = it }, "价格", "Double")
                    DynamicFormItem(active, { active = it }, "启用", "Boolean")
                    DynamicFormItem(remark, { remark = it }, "备注", "String")
                    // One suspend loader shared by both selectors. Each opening of a dropdown
                    // waits 300 ms before the departments appear.
                    val loadDepts: suspend () -> List<Dept> = { delay(300); depts }
                    AddGenericSingleSelector(
                        value = dept,
                        onValueChange = { dept = it },
                        dataProvider = loadDepts,
                        getId = { it.id },
                        getLabel = { it.name },
                        getChildren = { it.children },
                    )
                    // Uses the default checkable and cascadeCheck, so ticking a department adds
                    // its groups as well.
                    AddGenericMultiSelector(
                        values = teams,
                        onValuesChange = { teams = it },
                        dataProvider = loadDepts,
                        getId = { it.id },
                        getLabel = { it.name },
                        getChildren = { it.children },
                    )
                }
            }
        }
    }
}
