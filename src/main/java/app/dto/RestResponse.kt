/*
 * Pairs a status string with an arbitrary response payload, created either through the public
 * constructor or step by step through the nested Builder.
 */
package app.dto

class RestResponse {
    var status: String? = null
    var response: Any? = null

    constructor(status: String?, response: Any?) {
        this.status = status
        this.response = response
    }

    private constructor(builder: Builder) {
        status = builder.status
        response = builder.response
    }

    class Builder {
        /**
         * With no setter called, build() yields an empty status and an empty response, not nulls.
         */
        var status: String = ""
        var response: Any = ""

        fun status(status: String): Builder {
            this.status = status
            return this
        }

        fun response(response: Any): Builder {
            this.response = response
            return this
        }

        fun build(): RestResponse {
            return RestResponse(this)
        }
    }
}
