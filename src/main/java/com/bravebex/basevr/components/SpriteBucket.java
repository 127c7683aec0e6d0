package com.bravebex.basevr.components;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpriteBucket {
    /**
     * A repeated key replaces the earlier sprite.
     */
    private HashMap<String, Sprite> sprites = new HashMap<>();

    /**
     * A 1x1 sprite covering the whole texture, so its UVs span 0..1.
     */
    public void addSingleSprite(final SharedTexture texture, final String key) {
        final Sprite sprite = new Sprite(texture);
        sprite.setKey(key);

        sprite.setImageSize(1, 1);
        sprite.setFrame(0, 0, 1, 1);
        sprite.setSpriteSize(1, 1);
        sprite.setSourceSize(0, 0, 1, 1);

        sprites.put(key, sprite);
    }

    /**
     * Expects size {w,h} and frames, where each frame has filename, frame, sourceSize and an
     * optional spriteSourceSize. All sprites from one call share a single read-only wrapper.
     */
    public void add(final SharedTexture texture, final String json) {
        try {
            final ImmutableSharedTexture immutableTexture;
            // An existing wrapper is reused rather than wrapped again, so sprites built here and
            // from the same wrapper elsewhere compare equal in equalsTexture.
            if (texture instanceof ImmutableSharedTexture) {
                immutableTexture = ((ImmutableSharedTexture) texture);
            } else {
                immutableTexture = new ImmutableSharedTexture(texture);
            }
            final JSONObject root = new JSONObject(json);

            final JSONObject size = root.getJSONObject("size");
            final JSONArray frames = root.getJSONArray("frames");

            final int imgWidth = size.getInt("w");
            final int imgHeight = size.getInt("h");

            final HashMap<String, Sprite> loaded = new HashMap<>();
            final int length = frames.length();
            for (int i = 0; i < length; i++) {
                final JSONObject frameView = frames.getJSONObject(i);
                final String name = frameView.getString("filename");

                final JSONObject frame = frameView.getJSONObject("frame");
                final JSONObject sourceSize = frameView.getJSONObject("sourceSize");
                final JSONObject spriteSourceSize = frameView.optJSONObject("spriteSourceSize");

                final Sprite sprite = new Sprite(immutableTexture);
                sprite.setKey(name);

                sprite.setImageSize(imgWidth, imgHeight);
                sprite.setFrame(frame.getInt("x"), frame.getInt("y"), frame.getInt("w"), frame.getInt("h"));
                sprite.setSpriteSize(sourceSize.getInt("w"), sourceSize.getInt("h"));
                if (spriteSourceSize != null) {
                    sprite.setSourceSize(
                            spriteSourceSize.getInt("x"),
                            spriteSourceSize.getInt("y"),
                            spriteSourceSize.getInt("w"),
                            spriteSourceSize.getInt("h")
                    );
                }

                loaded.put(name, sprite);
            }
            sprites.putAll(loaded);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Malformed sprite atlas description", e);
        }
    }

    /**
     * Returns a fresh copy so callers can change it without altering the stored sprite; an unknown
     * key gives null.
     */
    public Sprite getSprite(final String key) {
        final Sprite sprite = sprites.get(key);
        return sprite == null ? null : new Sprite(sprite);
    }

    public void clear() {
        sprites.clear();
    }
}
