package com.bravebex.evry.model.search

/** enum list of all web search engines*/
enum class WebSearchEngines {
    /**
     * Each constant needs a branch in the when inside WebSearchEnginesInteractor.getPage.
     */
    GOOGLE
}
