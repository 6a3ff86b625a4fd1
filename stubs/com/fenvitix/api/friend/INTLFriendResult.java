// Stand-in for the SDK core's friend result type.
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;

public class INTLFriendResult extends INTLResult {
}
