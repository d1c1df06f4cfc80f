package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** The app's one HTTP client, on the engine found on the class path. */
object HttpClients {
    @JvmField
    val shared = HttpClient {
        install(HttpTimeout) {
            // Request and socket timeouts both get 30000 and the connect timeout gets
            // 10000. Each setter checks its value before it is stored.
            requestTimeoutMillis = 30000L
            connectTimeoutMillis = 10000L
            socketTimeoutMillis = 30000L
        }
        install(ContentNegotiation) {
            // Registers the JSON converter for application/json, lenient and ignoring unknown
            // keys.
            val json = Json {
                isLenient = true
                ignoreUnknownKeys = true
            }
            json(json, ContentType.Application.Json)
        }
    }
}
