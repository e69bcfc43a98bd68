/*
 * The errors that the contests API answers with, and how to find them in a failure's causes.
 */
package com.vellazo.apollo.api.extensions

class ApolloErrorsException(val errors: List<String>) : Exception(errors.joinToString("\n"))

fun Throwable.asApolloErrorsException(): ApolloErrorsException? =
    this as? ApolloErrorsException ?: cause?.asApolloErrorsException()
