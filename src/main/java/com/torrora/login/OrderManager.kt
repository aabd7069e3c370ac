package com.torrora.login

/** The orders created on the server, by order id (which billing carries as the obfuscated profile id). */
class OrderManager private constructor() {
    class Order(
        val productOrderId: String?,
        val gameOrderNo: String,
        val goodsId: String,
        val orderSubject: String,
        val doubleAmount: Double,
        val suggestCurrency: String?
    ) {
        /** Google Play's price for the product, once its details are known. */
        var googlePrice = doubleAmount
        var googleCurrency = suggestCurrency
    }

    private val orders = LinkedHashMap<String?, Order>()
    var lastestOrder = Order(null, "", "", "", 0.0, null)
        private set

    fun addOrder(order: Order): Order {
        orders[order.productOrderId] = order
        lastestOrder = order
        return order
    }

    fun findOrder(orderId: String?): Order? = orders[orderId]

    fun removeOrder(orderId: String?) {
        orders.remove(orderId)
    }

    companion object {
        private val instance = OrderManager()

        fun getInstance() = instance
    }
}
