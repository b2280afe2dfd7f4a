package com.alsanex.ui.screens

/**
 * Counts are Ints; lastPracticeTime stays a String as given.
 */
private data class Student(
    val id: String, val studentUid: String, val name: String, val className: String,
    val practiceCount: Int, val bestScore: Int, val lastPracticeTime: String
)
