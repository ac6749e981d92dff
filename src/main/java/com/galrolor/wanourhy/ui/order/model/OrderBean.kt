package com.galrolor.wanourhy.ui.order.model

/**
 * Row of the balance log lists.
 */
class OrderBean(val name: String)
