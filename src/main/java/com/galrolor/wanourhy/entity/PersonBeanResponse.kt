/*
 * Carries one PersonBean as data, extending BaseRequestBean like the order responses.
 */
package com.galrolor.wanourhy.entity

class PersonBeanResponse(val data: PersonBean): BaseRequestBean() {
}
