/*
 * Sorts user profiles by followerCount in ascending order, and both arguments must be non-null or
 * the !! throws.
 */
package com.prinotor.instantdp2020.app.ui.search

import app.model.UserProfile
import java.util.Comparator

class FollowerCountComparator : Comparator<UserProfile?> {
    override fun compare(p1: UserProfile?, p2: UserProfile?): Int {
        return compareValues(p1!!.followerCount, p2!!.followerCount)
    }
}
