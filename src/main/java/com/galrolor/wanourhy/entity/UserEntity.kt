package com.galrolor.wanourhy.entity

/**
 * Login and register answer with the same envelope as the user info call: data holds the user,
 * including token and user_id.
 */
typealias UserEntity = PersonBeanResponse
