/*
 * Wraps a response whose data is typed Any, so callers must cast it themselves.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

/**
 * BaseRequestBean is not Serializable, so Java serialization skips code, msg and time, and they
 * come back as their defaults.
 */
class BaseDataBean(val data: Any) : BaseRequestBean(),Serializable
