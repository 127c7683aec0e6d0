/*
 * Carries a list of selectable sources together with the single selectable deck they refer to.
 */
package com.bravebex.flat.events

import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel

class AddSourceAndDeckToDeckFromDialogEvent(val sources: List<SelectableSourceModel>,
                                            val referredDeck: SelectableDeckModel)
