package site.addzero.util.str

/** 是否包含其中任意一个字符串（忽略大小写） */
fun String.containsAnyIgnoreCase(candidates: Array<String>): Boolean =
    candidates.any { this.contains(it, ignoreCase = true) }
