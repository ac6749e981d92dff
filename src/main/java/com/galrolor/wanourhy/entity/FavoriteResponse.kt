/*
 * Declares an empty class with no fields, members or supertype.
 */
package com.galrolor.wanourhy.entity

class FavoriteResponse
