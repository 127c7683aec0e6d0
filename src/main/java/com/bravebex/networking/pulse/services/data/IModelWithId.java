package com.bravebex.networking.pulse.services.data;

/**
 * A model with a string id that identifies it in lists (pagination, diffing, replacing).
 */
public interface IModelWithId {
    String getModelId();
}
