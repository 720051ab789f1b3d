/*
 * Commands a tree selector can offer; allowedCommands picks which ones appear.
 */
package site.addzero.component.tree_command

/** 树形组件可提供的命令 */
enum class TreeCommand {
    SEARCH,
    EXPAND_ALL,
    COLLAPSE_ALL,
}
