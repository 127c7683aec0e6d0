/*
 * Plain event object that wraps one editable deck model for its receivers.
 */
package com.bravebex.flat.events.sources

import com.bravebex.flat.models.EditableDeckModel

class SelectableSourcesDeckEvent(
    val editableDeck: EditableDeckModel)
