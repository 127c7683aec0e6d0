/*
 * Holds snack bar text plus a flag marking whether that text reports an error.
 */
package com.bravebex.flat.events

class ShowSourceSearchTopSnackBarEvent(val isError: Boolean,
                                       val text: String)
