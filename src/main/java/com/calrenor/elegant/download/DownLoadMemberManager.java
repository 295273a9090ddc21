/*
 * Keeps one static map from download key to DownLoadMember, shared by every subclass; adding an
 * existing key replaces its member. The map is a plain HashMap without locking.
 */
package com.calrenor.elegant.download;

import java.util.HashMap;
import java.util.Map;

public class DownLoadMemberManager {
    protected static Map<String, DownLoadMember> mMembers = new HashMap<String, DownLoadMember>();

    protected static void addMember(String key, DownLoadMember downLoadMember) {
        mMembers.put(key, downLoadMember);
    }

    protected static DownLoadMember getMember(String key) {
        return mMembers.get(key);
    }

    protected static void removeMember(String key) {
        mMembers.remove(key);
    }

    protected static int getSize() {
        return mMembers.size();
    }


}
