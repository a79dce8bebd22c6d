/*
 * Process-wide holder for one untyped object, created lazily on the first getInstance call;
 * setData replaces the held value, which may be null.
 */
package crc.apikit;

import org.jetbrains.annotations.Nullable;

public class SharedDataWrapper {

    private static SharedDataWrapper SHARED_INSTANCE;
    public static SharedDataWrapper getInstance() {
        if (null == SHARED_INSTANCE) {
            SHARED_INSTANCE = new SharedDataWrapper();
        }
        return SHARED_INSTANCE;
    }

    @Nullable
    private Object m_data;
    @Nullable
    public Object getData() {
        return m_data;
    }
    public void setData(@Nullable Object data) {
        m_data = data;
    }

}
