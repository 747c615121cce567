/*
 * Names the four screens the app can switch between.
 */
package com.talvitix.soundbox

enum class Tab { HOME, HISTORY, SETTINGS, HELP }
