package com.torrora.login

import java.io.Serializable

/** One row of a DMA consent list. */
data class ConsentItem(val id: Int, val title: String, val description: String, val detail: String = "") : Serializable
