/*
 * Converts a JSON array of rest entries into a list of RestSymbol, reading 拍 and 时值 from each
 * object.
 */
package com.alsanex.ui.screens;

import app.render.ComposeDimens;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import m6.EmptyList;
import m6.IntIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Score2Kt {

    /**
     * 读休止符 JSON 数组. 缺失给空表.
     */
    static final List<RestSymbol> 读休止(JSONArray arr) {
        // A null array yields the shared empty list, not a new mutable one.
        if (arr == null) return EmptyList.d;
        Iterable iterable = ComposeDimens.A0(0, arr.length());

        JSONArray arr2 = arr;
        Collection destination = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            int idx = ((IntIterator)it).nextInt();
            // optJSONObject gives null for entries that are not objects. Those entries are dropped
            // instead of failing the whole array.
            JSONObject o = arr2.optJSONObject(idx);
            RestSymbol item;
            JSONObject p1 = o;
            if (p1 == null) item = null;
            else item = new RestSymbol((float)o.optDouble("拍", 1.0), (float)o.optDouble("时值", 1.0));
            if (item != null) destination.add(item);
        }
        return (List<RestSymbol>)destination;
    }
}
