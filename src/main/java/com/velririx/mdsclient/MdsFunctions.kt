package com.velririx.mdsclient

/**
 * The signing and request helpers of [MdsUtils] as Kotlin functions, for the Kotlin clients.
 */
fun sha1(input: String): String = MdsUtils.sha1(input)

fun Any.toMap(): Map<String, String> = MdsUtils.toMap(this)
