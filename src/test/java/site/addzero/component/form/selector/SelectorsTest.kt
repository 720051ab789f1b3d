/*
 * UI tests for both tree selectors on a tree with two roots and three leaves. The single-selector
 * test walks through expanding, picking, searching, clearing and a failing load in one session.
 * The multi-selector test checks cascading ticks and the expand-all and collapse-all commands.
 * Each test keeps the selection in snapshot state that the change callback writes back into.
 */
package site.addzero.component.form.selector

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasAnySibling
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

class SelectorsTest {
    data class Node(val id: Int, val name: String, val children: List<Node> = emptyList())

    private val tree = listOf(
        Node(1, "水果", listOf(Node(11, "苹果"), Node(12, "香蕉"))),
        Node(2, "蔬菜", listOf(Node(21, "白菜"))),
    )

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun singleSelectorPicksSearchesClearsAndShowsErrors() {
        var value by mutableStateOf<Node?>(null)
        var failing by mutableStateOf(false)
        rule.setContent {
            AddGenericSingleSelector(
                value = value,
                onValueChange = { value = it },
                dataProvider = { if (failing) error("网络断开") else tree },
                getId = { it.id },
                getLabel = { it.name },
                getChildren = { it.children },
            )
        }
        rule.onNodeWithText("请选择").performClick()
        rule.onNodeWithText("苹果").assertDoesNotExist()
        /**
         * Both roots have an expand button; index 0 is the first root's.
         */
        rule.onAllNodesWithContentDescription("展开")[0].performClick()
        rule.onNodeWithText("苹果").performClick()
        assertEquals(11, value?.id)
        /**
         * The picked label now shows in the field, while the dropdown's other leaf is gone, so the
         * pick closed the menu.
         */
        rule.onNodeWithText("苹果").assertExists()
        rule.onNodeWithText("香蕉").assertDoesNotExist()

        /**
         * Clicking the label reopens the dropdown. The search box is the only node with a set-text
         * action.
         */
        rule.onNodeWithText("苹果").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("白")
        /**
         * The parent stays listed because its child's label contains the query.
         */
        rule.onNodeWithText("蔬菜").assertExists()
        rule.onNodeWithText("白菜").performClick()
        assertEquals(21, value?.id)
        rule.onNodeWithText("水果").assertDoesNotExist()

        rule.onNodeWithContentDescription("清除").performClick()
        assertNull(value)

        failing = true
        rule.onNodeWithText("请选择").performClick()
        /**
         * The test expects the loader's thrown message behind a fixed prefix.
         */
        rule.onNodeWithText("加载数据失败: 网络断开").assertExists()
    }

    @Test
    fun multiSelectorCascadesChecks() {
        var values by mutableStateOf(listOf<Node>())
        rule.setContent {
            AddGenericMultiSelector(
                values = values,
                onValuesChange = { values = it },
                dataProvider = { tree },
                getId = { it.id },
                getLabel = { it.name },
                getChildren = { it.children },
            )
        }
        rule.onNodeWithText("请选择").performClick()
        rule.onNodeWithText("全部展开").performClick()
        // Searches the unmerged tree, where the checkbox and the label are separate sibling nodes.
        // Ticking root 1 cascades to 11 and 12.
        rule.onNode(isToggleable() and hasAnySibling(hasText("水果")), useUnmergedTree = true).performClick()
        assertEquals(listOf(1, 11, 12), values.map { it.id })
        rule.onNode(isToggleable() and hasAnySibling(hasText("香蕉")), useUnmergedTree = true).performClick()
        // Unticking one leaf removes only that leaf; the parent stays selected.
        assertEquals(listOf(1, 11), values.map { it.id })
        rule.onNodeWithText("全部折叠").performClick()
        // A leaf that was visible after expand all is hidden once everything is collapsed.
        rule.onNodeWithText("白菜").assertDoesNotExist()
    }
}
