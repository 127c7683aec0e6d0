/*
 * Has no fields, so the class's type alone is its whole meaning.
 */
package com.bravebex.flat.events

class ExitFromKeyboardEvent
