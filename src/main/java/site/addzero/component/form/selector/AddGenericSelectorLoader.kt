/*
 * Runs a suspend data provider while toggling a loading flag, then stores either the returned list
 * or an error message in caller-owned Compose states.
 */
package site.addzero.component.form.selector

import androidx.compose.runtime.MutableState

/**
 * 加载树数据(内部辅助函数)
 */
internal suspend fun <T> loadTreeData(
    dataProvider: suspend () -> List<T>,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    treeData: MutableState<List<T>>,
) {
    isLoading.value = true
    // Clears any earlier message first, so a successful reload leaves no stale error; on failure
    // the previous tree data is kept.
    error.value = null
    try {
        val data = dataProvider()
        treeData.value = data
    } catch (e: Exception) {
        error.value = "加载数据失败: ${e.message}"
    } finally {
        // Runs in finally, so the flag drops after both success and a caught failure.
        isLoading.value = false
    }
}
