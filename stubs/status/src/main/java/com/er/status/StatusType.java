// Stand-in for the status-buildup mod (mod id er_animations; optional, not shipped; on the class path only for the runs and tests of its compatibility): a kind of status buildup.
package com.er.status;

public enum StatusType { BLEEDING }
