/*
 * Renders an outlined field that shows the chosen items' labels and opens a dropdown tree for
 * picking several of them. Each time the dropdown opens, loadTreeData is called with the loading,
 * error and tree state holders, and the dropdown body reads those holders. The body flattens the
 * loaded roots into indented rows; it uses expandedIds while the search box is empty and a label
 * filter otherwise. The selection is not held here: the caller's values list is the source,
 * selectedIds is rebuilt from it on every composition, and each pick or clear goes out through
 * onValuesChange. The caller must write the new list back before the view changes.
 */
package site.addzero.component.form.selector

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import site.addzero.component.button.AddIconButton
import site.addzero.component.tree_command.TreeCommand

/**
 * 多选树形框 - 通用组件
 *
 * 点击输入框打开下拉树：勾选节点（cascadeCheck 时连同其子孙节点）加入或移出选择；
 * 不可勾选时点击一行即只选中该节点并关闭下拉。allowedCommands 决定提供搜索、全部展开、全部折叠中的哪些。
 */
@Composable
fun <T> AddGenericMultiSelector(
    values: List<T>,
    onValuesChange: (List<T>) -> Unit,
    dataProvider: suspend () -> List<T>,
    getId: (T) -> Any,
    getLabel: (T) -> String,
    getChildren: (T) -> List<T> = { emptyList() },
    modifier: Modifier = Modifier,
    placeholder: String? = "请选择",
    enabled: Boolean = true,
    width: Dp = 400.dp,
    allowClear: Boolean = true,
    checkable: Boolean = true,
    cascadeCheck: Boolean = true,
    getIcon: (@Composable (T) -> ImageVector?)? = { null },
    getNodeType: ((T) -> String?)? = { "item" },
    allowedCommands: Set<TreeCommand> = TreeCommand.entries.toSet(),
) {
    // Open state of the dropdown. It is also the key of the LaunchedEffect below, so each change
    // from closed to open starts a new load.
    val expanded = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val treeData = remember { mutableStateOf<List<T>>(emptyList()) }
    // Holds getId results, so ids must be unique across the whole tree; two nodes with the same id
    // expand and collapse together.
    val expandedIds = remember { mutableStateOf(setOf<Any>()) }
    // Remembered at component level, so the query is still there when the dropdown is closed and
    // reopened.
    val searchText = remember { mutableStateOf("") }
    // A set, so duplicate ids in values collapse. It is recomputed on each composition from the
    // caller's list.
    val selectedIds = values.map(getId).toSet()

    // Closing also changes the key, but the guard skips loading then; every reopening loads again.
    LaunchedEffect(expanded.value) {
        if (expanded.value) loadTreeData(dataProvider, isLoading, error, treeData)
    }

    // Adds or removes the node, plus its whole subtree when cascadeCheck is set. Example with
    // cascade: root 1 has leaves 11 and 12, and values is empty; checking 1 gives [1, 11, 12].
    // Unchecking 12 then removes only id 12, giving [1, 11], and the parent stays selected. When
    // adding, nodes already selected are skipped, so ids are not duplicated.
    fun toggle(node: T, checked: Boolean) {
        val affected = if (cascadeCheck) subtree(node, getChildren) else listOf(node)
        val affectedIds = affected.map(getId).toSet()
        onValuesChange(
            if (checked) values + affected.filter { getId(it) !in selectedIds }
            else values.filter { getId(it) !in affectedIds }
        )
    }

    // The whole row opens the dropdown when enabled. The clear button inside it handles its own
    // click.
    Row(
        modifier = modifier
            .width(width)
            .heightIn(min = 56.dp)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
            .clickable(enabled = enabled) { expanded.value = true }
            .padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null placeholder shows as empty text. The muted colour marks a disabled field or an
        // empty selection.
        Text(
            text = if (values.isEmpty()) placeholder ?: "" else values.joinToString(", ", transform = getLabel),
            modifier = Modifier.weight(1f),
            color = if (!enabled || values.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant
            else MaterialTheme.colorScheme.onSurface,
        )
        // Shown only when clearing is allowed, the field is enabled and something is selected; it
        // sends an empty list.
        if (allowClear && enabled && values.isNotEmpty()) {
            AddIconButton(desc = "清除", icon = Icons.Default.Clear, onClick = { onValuesChange(emptyList()) })
        }
        Icon(Icons.Default.ArrowDropDown, contentDescription = null, Modifier.padding(end = 12.dp))

        // Dismissing only closes the menu. The search text and expanded ids are kept.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(width),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (TreeCommand.SEARCH in allowedCommands) {
                    OutlinedTextField(
                        value = searchText.value,
                        onValueChange = { searchText.value = it },
                        modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                        placeholder = { Text("搜索") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        singleLine = true,
                    )
                }
                if (TreeCommand.EXPAND_ALL in allowedCommands) {
                    // Collects the id of every node at every depth of the loaded data. Before the
                    // first load this gives an empty set.
                    TextButton(onClick = {
                        expandedIds.value = treeData.value.flatMap { subtree(it, getChildren) }.map(getId).toSet()
                    }) { Text("全部展开") }
                }
                if (TreeCommand.COLLAPSE_ALL in allowedCommands) {
                    TextButton(onClick = { expandedIds.value = emptySet() }) { Text("全部折叠") }
                }
            }
            when {
                // Without an else branch, the rows below are still drawn from treeData while the
                // spinner or the error shows.
                isLoading.value -> CircularProgressIndicator(Modifier.padding(16.dp))
                error.value != null -> Text(
                    error.value!!,
                    Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // Trimming makes a query of only spaces count as no query.
            val query = searchText.value.trim()
            val rows = if (query.isEmpty()) {
                // Roots are always shown, and children are listed only under ids in expandedIds.
                flattenTree(treeData.value, 0, getChildren, { getId(it) in expandedIds.value }, { true })
            } else {
                // Search keeps the matching nodes with their ancestors, all shown expanded.
                fun matches(node: T): Boolean =
                    getLabel(node).contains(query, ignoreCase = true) || getChildren(node).any(::matches)
                // Every row counts as expanded, but each level keeps only nodes that match. A
                // parent whose label misses stays when a descendant's label contains the query,
                // ignoring case. A matching parent's non-matching children are dropped.
                flattenTree(treeData.value, 0, getChildren, { true }, ::matches)
            }
            rows.forEach { (node, depth) ->
                val id = getId(node)
                val selected = id in selectedIds
                val hasChildren = getChildren(node).isNotEmpty()
                Row(
                    modifier = Modifier
                        .width(width)
                        .clickable {
                            // With checkboxes, clicking a row flips its current selection. Without
                            // them, the click replaces the whole selection with this one node and
                            // closes the dropdown.
                            if (checkable) toggle(node, !selected)
                            else {
                                onValuesChange(listOf(node))
                                expanded.value = false
                            }
                        }
                        .padding(start = (depth * 24).dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (hasChildren) {
                        // During a search every branch is drawn open. The button still edits
                        // expandedIds, which takes effect once the query is cleared.
                        val open = query.isNotEmpty() || id in expandedIds.value
                        AddIconButton(
                            desc = if (open) "收起" else "展开",
                            icon = if (open) Icons.Default.ExpandMore else Icons.Default.ChevronRight,
                            onClick = { expandedIds.value = if (open) expandedIds.value - id else expandedIds.value + id },
                        )
                    } else {
                        // Reserves a 48 dp slot on leaf rows where branch rows have the expand
                        // button.
                        Spacer(Modifier.size(48.dp))
                    }
                    if (checkable) {
                        Checkbox(checked = selected, onCheckedChange = { toggle(node, it) })
                    }
                    // A non-null result from getIcon wins. Otherwise the node type decides: null
                    // shows no icon, "item" shows Description and any other string shows Folder.
                    // With both defaults every node gets Description.
                    val icon = getIcon?.invoke(node) ?: when (getNodeType?.invoke(node)) {
                        null -> null
                        "item" -> Icons.Default.Description
                        else -> Icons.Default.Folder
                    }
                    if (icon != null) {
                        Icon(icon, contentDescription = null, Modifier.padding(end = 8.dp))
                    }
                    Text(
                        getLabel(node),
                        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
        }
    }
}

/** The node followed by all its descendants. */
private fun <T> subtree(node: T, getChildren: (T) -> List<T>): List<T> =
    listOf(node) + getChildren(node).flatMap { subtree(it, getChildren) }

/** The kept nodes in display order with their depth; children are listed only under expanded nodes. */
private fun <T> flattenTree(
    nodes: List<T>,
    depth: Int,
    getChildren: (T) -> List<T>,
    isExpanded: (T) -> Boolean,
    keep: (T) -> Boolean,
): List<Pair<T, Int>> = nodes.filter(keep).flatMap { node ->
    listOf(node to depth) +
        if (isExpanded(node)) flattenTree(getChildren(node), depth + 1, getChildren, isExpanded, keep) else emptyList()
}
