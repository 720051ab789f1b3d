/*
 * Wraps a Material IconButton around an Icon and passes desc as the content description, which
 * tests use to find the button.
 */
package site.addzero.component.button

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 图标按钮，desc 作为图标的内容描述
 */
@Composable
fun AddIconButton(desc: String, icon: ImageVector, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(imageVector = icon, contentDescription = desc)
    }
}
