/*
 * Narrows a flow of nullable pairs into one whose pairs always have both parts. collect wraps the
 * downstream collector in ExtractorFlowCollector, which checks each upstream pair and forwards it
 * unchanged. A null half throws NullPointerException, which ends collection and reaches any
 * downstream catch.
 */
package com.example.savefromNew.browser

import android.util.SparseArray

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import l.a.a.b
import l.a.a.d

// Passes each extractor result on, failing when either part of the pair is missing
@OptIn(InternalCoroutinesApi::class)
class ExtractorFlow(private val flow: Flow<Pair<b?, SparseArray<d>?>>) :
    Flow<Pair<b, SparseArray<d>>> {

    override suspend fun collect(collector: FlowCollector<Pair<b, SparseArray<d>>>) {
        flow.collect(ExtractorFlowCollector(collector))
    }

    private class ExtractorFlowCollector(private val collector: FlowCollector<Pair<b, SparseArray<d>>>) :
        FlowCollector<Pair<b?, SparseArray<d>?>> {

        override suspend fun emit(value: Pair<b?, SparseArray<d>?>) {
            if (value.first == null || value.second == null) {
                throw NullPointerException()
            }
            // The cast only changes the static type. The null check above is what ensures both
            // parts are present.
            @Suppress("UNCHECKED_CAST")
            collector.emit(value as Pair<b, SparseArray<d>>)
        }

    }
}
