package site.addzero.component.form.text

/**
 * 远程验证配置
 *
 * @param debounceTime 失焦或按下完成后，等待多少毫秒再进行远程验证
 */
data class RemoteValidationConfig(
    val debounceTime: Long = 500L,
)
