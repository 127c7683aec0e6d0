/*
 * Field-free marker class whose instances carry nothing beyond their type.
 */
package com.bravebex.flat.events

class ResetFlatStateEvent
