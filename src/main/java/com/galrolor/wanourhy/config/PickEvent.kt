/*
 * Carries a nullable Int message, which is 0 unless another is given.
 */
package com.galrolor.wanourhy.config

class PickEvent(
     val message: Int? = 0
)
