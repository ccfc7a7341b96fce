package im.cryptogram.android.data.network.model;

import java.util.ArrayList;

/**
 * An ArrayList of Payload that is itself a Payload, so lists can nest, as PacketConverter builds
 * them. The Object-taking contains, indexOf, lastIndexOf and remove return false or -1 at once for
 * any argument that is not a Payload, null included, and otherwise defer to ArrayList through the
 * Item methods.
 */
public final class PayloadList extends ArrayList<Payload> implements Payload {
    public int count() {
        return super.size();
    }

    public int indexOfItem(Payload payload) {
        return super.indexOf(payload);
    }

    public int lastIndexOfItem(Payload payload) {
        return super.lastIndexOf(payload);
    }

    public boolean removeItem(Payload payload) {
        return super.remove(payload);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Payload) {
            return containsItem((Payload) obj);
        }
        return false;
    }

    public boolean containsItem(Payload payload) {
        return super.contains(payload);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Payload) {
            return indexOfItem((Payload) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Payload) {
            return lastIndexOfItem((Payload) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // remove(int) is not overridden, so remove(0) still removes by position.
        if (obj instanceof Payload) {
            return removeItem((Payload) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        // count calls super.size, so this override does not call back into itself.
        return count();
    }
}
