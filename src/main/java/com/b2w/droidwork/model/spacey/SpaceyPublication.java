/*
 * Holds one publication, set in the constructor: id, name, page, platform and position strings,
 * plus the single component it shows, which SpaceyContent indexes by type.
 */
package com.b2w.droidwork.model.spacey;

import java.io.Serializable;

/**
 * Publicacao no Spacey
 */
public class SpaceyPublication implements Serializable {
    protected String _id;
    protected String name;
    protected String page;
    protected String platform;
    protected String position;
    /**
     * Must be non-null and carry a non-null type when given to SpaceyContent, whose indexing
     * dereferences it.
     */
    private SpaceyComponent component;

    public SpaceyPublication(String _id, String name, String page, String platform, String position, SpaceyComponent component) {
        this._id = _id;
        this.name = name;
        this.page = page;
        this.platform = platform;
        this.position = position;
        this.component = component;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getPage() {
        return page;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPosition() {
        return position;
    }

    public SpaceyComponent getComponent() {
        return component;
    }
}
