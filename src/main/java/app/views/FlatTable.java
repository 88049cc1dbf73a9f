package app.views;

import java.nio.ByteBuffer;

/**
 * Stands in for emoji2's flatbuffer Table (its members are not public): a table at position in
 * buffer; offset gives a field's offset from its vtable, 0 when the field is absent.
 */
public class FlatTable {
    public Object buffer;
    public int position;

    public int offset(int field) {
        ByteBuffer bb = (ByteBuffer) buffer;
        int vtable = position - bb.getInt(position);
        return field < bb.getShort(vtable) ? bb.getShort(vtable + field) : 0;
    }
}
