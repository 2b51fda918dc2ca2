// Stand-in for the mall's HTTP API server (not served): a small working server on this machine's loopback
// address, with in-memory state seeded from seed.json beside this file; every answer is computed from the
// request and that state. Not the real server.
package com.quaritix.stub.server

import app.core.common.im.UserSigGenerator
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Replies are HTTP 200 with the JSON envelope the app parses (`code`, `msg`, `data`): code 0 on
 * success, 1 when refused (with the reason in msg), 401 when the request's token belongs to no
 * merchant. The token travels as the request parameter "token", in the query or the form body.
 */
object MallApiServer {

    class Merchant(
        val martId: String, val phone: String, val password: String, val token: String,
        val martName: String, val log: String, val imAccount: String, var registrationID: String?
    )

    class Good(
        val goodName: String, val specStr: String, val goodSpec: String, val goodPrice: Double,
        val goodCount: Int, val goodImg: String
    )

    class Order(
        val martId: String, val orderNo: String, var status: Int, val consignee: String, val tel: String,
        val address: String, val createdTime: String, val payTime: String, val note: String, val payType: Int,
        val orderType: Int, val freight: Int, val couponAmount: Double, val goods: List<Good>,
        var delivery: Map<String, String>?
    )

    // vesionCode and forceUpdate may be changed after start() (tests vary the offered update).
    class Version(var vesionCode: String, val state: String, val apk: String, var forceUpdate: Int)

    class Seed(
        val merchants: List<Merchant>, val orders: List<Order>,
        val expressCompanies: List<Map<String, String>>, val version: Version
    )

    private val gson = Gson()
    private val random = Random()
    @Volatile private var server: HttpServer? = null
    @Volatile lateinit var seed: Seed
        private set
    private val sentCodes = ConcurrentHashMap<String, String>()

    // The APIs that need the token of a known merchant.
    private val guarded = setOf(
        "/login/martTypeLogin", "/admartpush/pushIdAdmart", "/order/list", "/order/detail",
        "/order/delivery", "/tencentIM/contactCustomerServiceByMart"
    )

    /** Starts with fresh state from the seed (port 0 picks a free port); returns the base URL. */
    fun start(port: Int = 0): String {
        stop()
        seed = gson.fromJson(readSeed(), Seed::class.java)
        sentCodes.clear()
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return baseUrl()
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The code last texted to this phone by /login/sendCode (what the merchant reads on the phone). */
    fun sentCode(phone: String): String? = sentCodes[phone]

    @JvmStatic
    fun main(args: Array<String>) {
        println("Mall API stand-in: " + start(args.firstOrNull()?.toInt() ?: 0))
    }

    private fun baseUrl() = server!!.address.let { "http://" + it.address.hostAddress + ":" + it.port }

    private fun readSeed(): String = javaClass.getResource("seed.json")?.readText()
        ?: File("stubs/com/quaritix/stub/server/seed.json").readText()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val params = params(exchange)
        if (path.startsWith("/download/")) return sendApk(exchange, path)
        // One dispatcher thread serves the requests in turn, so the state needs no lock.
        val reply = answer(path, params) ?: return send(exchange, 404, "text/plain", "no such api".toByteArray())
        send(exchange, 200, "application/json;charset=utf-8", gson.toJson(reply).toByteArray())
    }

    private fun answer(path: String, p: Map<String, String>): Map<String, Any?>? {
        val version = seed.version
        when (path) {
            "/admartversion/search" -> return ok(
                mapOf(
                    "vesionCode" to version.vesionCode, "state" to version.state,
                    "downloadUrl" to baseUrl() + version.apk, "forceUpdate" to version.forceUpdate
                )
            )
            "/expressCompany/all" -> return ok(seed.expressCompanies)
            "/login/sign" -> {
                val merchant = seed.merchants.firstOrNull { it.phone == p["phone"] } ?: return fail("该手机号未注册")
                return if (merchant.password == p["password"]) signedIn(merchant) else fail("账号或密码错误")
            }
            "/login/sendCode" -> {
                val merchant = seed.merchants.firstOrNull { it.phone == p["phone"] } ?: return fail("该手机号未注册")
                sentCodes[merchant.phone] = String.format("%06d", random.nextInt(1000000))
                println("Mall API stand-in: code for ${merchant.phone} is ${sentCodes[merchant.phone]}")
                return ok(null, "验证码已发送")
            }
            "/login/codeSign" -> {
                val merchant = seed.merchants.firstOrNull { it.phone == p["phone"] } ?: return fail("该手机号未注册")
                if (sentCodes[merchant.phone] == null || sentCodes[merchant.phone] != p["code"]) return fail("验证码错误")
                sentCodes.remove(merchant.phone)
                return signedIn(merchant)
            }
        }
        if (path !in guarded) return null
        val merchant = seed.merchants.firstOrNull { it.token == p["token"] }
            ?: return mapOf("code" to 401, "msg" to "登录已失效，请重新登录")
        val orders = seed.orders.filter { it.martId == merchant.martId }
        return when (path) {
            "/login/martTypeLogin" -> mapOf(
                "code" to 0, "msg" to "success", "token" to merchant.token,
                "martIMData" to mapOf(
                    "martUserID" to merchant.imAccount, "martUserSig" to UserSigGenerator.genUserSig(merchant.imAccount),
                    "martName" to merchant.martName, "log" to merchant.log
                )
            )
            "/admartpush/pushIdAdmart" -> {
                merchant.registrationID = p["registrationID"]
                ok(null)
            }
            "/order/list" -> orderPage(orders, p)
            "/order/detail" -> orders.firstOrNull { it.orderNo == p["orderNo"] }?.let { ok(orderJson(it)) }
                ?: fail("订单不存在")
            "/order/delivery" -> deliver(orders, p)
            else -> seed.merchants.firstOrNull { it.martId == p["martId"] }?.let {
                ok(mapOf("martUserID" to it.imAccount, "martUserSig" to "", "martName" to it.martName, "log" to it.log))
            } ?: fail("商户不存在")
        }
    }

    private fun signedIn(merchant: Merchant) = mapOf(
        "code" to 0, "msg" to "登录成功", "expire" to "604800", "token" to merchant.token,
        "martList" to listOf(mapOf("log" to merchant.log, "martName" to merchant.martName))
    )

    // Status filter ("" = all), newest or oldest first by createdTime, then the page of `limit` rows.
    private fun orderPage(orders: List<Order>, p: Map<String, String>): Map<String, Any?> {
        val status = p["orderStatus"].orEmpty()
        val sorted = orders.filter { status.isEmpty() || it.status.toString() == status }.sortedBy { it.createdTime }
        val list = if (p["order"] == "asc") sorted else sorted.reversed()
        val limit = p["limit"]?.toIntOrNull() ?: 10
        val page = p["page"]?.toIntOrNull() ?: 1
        return ok(
            mapOf(
                "total" to list.size, "totalCount" to list.size, "pageSize" to limit,
                "totalPage" to (list.size + limit - 1) / limit, "currPage" to page,
                "pendingDelivery" to orders.count { it.status == 2 },
                "list" to list.drop((page - 1) * limit).take(limit).map { orderJson(it) }
            )
        )
    }

    private fun orderJson(order: Order): Map<String, Any?> {
        val goods = order.goods.map {
            mapOf(
                "goodImg" to it.goodImg, "goodName" to it.goodName, "orderStatus" to order.status.toString(),
                "specStr" to it.specStr, "goodSpec" to it.goodSpec, "goodCount" to it.goodCount,
                "goodPrice" to it.goodPrice, "realCollection" to money(it.goodPrice * it.goodCount),
                "buyerName" to order.consignee, "tel" to order.tel, "detailedAddress" to order.address
            )
        }
        val total = money(order.goods.sumOf { it.goodPrice * it.goodCount } + order.freight)
        return mapOf(
            "orderNo" to order.orderNo, "orderStatus" to order.status.toString(), "status" to order.status,
            "consignee" to order.consignee, "tel" to order.tel, "address" to order.address,
            "orderType" to order.orderType, "payType" to order.payType, "createdTime" to order.createdTime,
            "payTime" to order.payTime, "note" to order.note, "freight" to order.freight,
            "couponAmount" to order.couponAmount, "totalMoney" to total,
            "needPayMoney" to money(total - order.couponAmount),
            "orderGoodModelList" to goods, "orderDetailGoodModelList" to goods
        )
    }

    // Only an order waiting for delivery (status 2) is shipped; it then waits for receipt (3).
    private fun deliver(orders: List<Order>, p: Map<String, String>): Map<String, Any?> {
        val order = orders.firstOrNull { it.orderNo == p["orderNo"] } ?: return fail("订单不存在")
        if (order.status != 2) return fail("该订单不是待发货状态，不能发货")
        order.status = 3
        order.delivery = p - "token"
        return ok(null, "发货成功")
    }

    private fun money(value: Double) = Math.round(value * 100) / 100.0

    private fun ok(data: Any?, msg: String = "success") = mapOf("code" to 0, "msg" to msg, "data" to data)

    private fun fail(msg: String) = mapOf("code" to 1, "msg" to msg)

    // Query string and url-encoded form body together.
    private fun params(exchange: HttpExchange): Map<String, String> {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        return listOfNotNull(exchange.requestURI.rawQuery, body).flatMap { it.split('&') }.filter { it.isNotEmpty() }
            .associate {
                val pair = it.split('=', limit = 2)
                URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
            }
    }

    // The update package: a zip (as an APK is) holding the version it carries.
    private fun sendApk(exchange: HttpExchange, path: String) {
        val version = seed.version
        if (path != version.apk) return send(exchange, 404, "text/plain", "no such file".toByteArray())
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use {
            it.putNextEntry(ZipEntry("assets/version.txt"))
            it.write((version.vesionCode + "\n" + version.state).toByteArray())
            it.closeEntry()
        }
        send(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        // No kept-alive connections: a client must not reuse one after this server stops.
        exchange.responseHeaders.add("Connection", "close")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
