/*
 * Provides a single-choice tree selector by delegating to the multi-select component. It turns off
 * checkboxes and cascading and limits the commands to search, expand all and collapse all. The one
 * value is wrapped as a list of zero or one element. Whatever list the multi-selector reports back
 * is reduced to its first element, or to null when it is empty.
 */
package site.addzero.component.form.selector

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import site.addzero.component.tree_command.TreeCommand

/**
 * 单选树形框 - 通用组件
 *
 * 树形下拉选择器，支持泛型类型 T 和插槽定制
 *
 * @param T 数据类型
 * @param value 当前选中的值
 * @param onValueChange 值变化回调
 * @param dataProvider 异步加载树数据
 * @param getId 获取节点ID
 * @param getLabel 获取节点标签
 * @param getChildren 获取子节点
 */
@Composable
fun <T> AddGenericSingleSelector(
    value: T?,
    onValueChange: (T?) -> Unit,
    dataProvider: suspend () -> List<T>,
    getId: (T) -> Any,
    getLabel: (T) -> String,
    getChildren: (T) -> List<T> = { emptyList() },
    modifier: Modifier = Modifier,
    placeholder: String? = "请选择",
    enabled: Boolean = true,
    width: Dp = 400.dp,
    allowClear: Boolean = true,
    getIcon: (@Composable (T) -> ImageVector?)? = { null },
    getNodeType: ((T) -> String?)? = { "item" },
) {
    // Example: a null value becomes an empty list. If the multi-selector reports [a, b],
    // onValueChange receives a, and an empty report yields null.
    AddGenericMultiSelector(
        values = listOfNotNull(value),
        onValuesChange = { selectedValues ->
            onValueChange(selectedValues.firstOrNull())
        },
        dataProvider = dataProvider,
        getId = getId,
        getLabel = getLabel,
        getChildren = getChildren,
        modifier = modifier,
        placeholder = placeholder,
        enabled = enabled,
        width = width,
        allowClear = allowClear,
        checkable = false,
        cascadeCheck = false,
        getIcon = getIcon,
        getNodeType = getNodeType,
        allowedCommands = setOf(
            TreeCommand.SEARCH,
            TreeCommand.EXPAND_ALL,
            TreeCommand.COLLAPSE_ALL
        ),
    )
}
