/*
 * Parses a two-element JSON array into WallPaperUnit objects through JsonFacade and checks, field
 * by field, which keys land where.
 */
package com.unicorn.tinyjson.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrenor.elegant.model.WallPaperUnit;

import org.junit.Test;

import java.util.List;

/**
 * The tinyjson replacement reads the store's JSON into its models: fields under their
 * SerializedName, only the Expose'd ones.
 */
public class JsonFacadeTest {

    @Test
    public void readsTheExposedFieldsUnderTheirJsonNames() throws Exception {
        String json = "[{\"id\":\"pkg.one\",\"wallpaperId\":\"w17\",\"name\":\"Sea\","
                + "\"iconPath\":\"http://d.picture-cdn.example/s.jpg\",\"path\":\"http://d.picture-cdn.example/l.jpg\","
                + "\"wallpaperType\":{\"name\":\"Nature\",\"type\":3},\"downloads\":\"120\","
                + "\"mStatus\":2,\"mSavePath\":\"/sdcard/x\"},"
                + "{\"id\":\"pkg.two\",\"name\":\"Sky\"}]";

        // The empty braces make an anonymous subclass, which keeps List<WallPaperUnit> in its
        // generic superclass signature at runtime.
        List<WallPaperUnit> units = new JsonFacade().fromJson(json, new TypeToken<List<WallPaperUnit>>() {
        }.getType());

        assertEquals(2, units.size());
        WallPaperUnit sea = units.get(0);
        assertEquals("pkg.one", sea.id);
        // JSON keys differ from field names here: wallpaperId fills wallPaperId, downloads fills
        // downloadsCount, and the nested name and type fill typeName and typeCode.
        assertEquals("w17", sea.wallPaperId);
        assertEquals("Sea", sea.name);
        assertEquals("http://d.picture-cdn.example/l.jpg", sea.path);
        assertEquals("120", sea.downloadsCount);
        assertEquals("Nature", sea.wallpaperType.typeName);
        assertEquals(3, sea.wallpaperType.typeCode);
        // the download state is the app's own, never the server's
        assertEquals(0, sea.mStatus);
        assertNull(sea.mSavePath);
        // what the JSON leaves out keeps the model's default
        assertEquals("", units.get(1).path);
        assertNull(units.get(1).wallpaperType);
    }
}
