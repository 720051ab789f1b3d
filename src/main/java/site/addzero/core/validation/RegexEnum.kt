/*
 * Pairs each rule's regex with its error message. validate compiles the pattern on each call and
 * requires a full match, returning the message whether it matched or not.
 */
package site.addzero.core.validation

/**
 * 常用正则校验规则：每一项带有正则表达式和不匹配时的错误提示
 */
enum class RegexEnum(val pattern: String, val message: String) {
    PASSWORD("^(?=.*[A-Za-z])(?=.*\\d).{8,20}$", "密码须为8-20位，且同时包含字母和数字"),
    ID_CARD("^\\d{17}[\\dX]$", "身份证号须为18位：前17位为数字，最后一位为数字或X"),
    INTEGER("^-?\\d+$", "请输入整数"),
    DECIMAL("^-?\\d+(\\.\\d+)?$", "请输入数字，可带小数"),
    ;

    companion object {
        /** 返回 Pair(是否匹配, 该规则的错误提示) */
        fun validate(input: String, regexEnum: RegexEnum): Pair<Boolean, String> =
            Pair(Regex(regexEnum.pattern).matches(input), regexEnum.message)
    }
}
