/*
 * Declares an empty open class, so other classes may extend it.
 */
package com.galrolor.wanourhy.entity

open class MyData
