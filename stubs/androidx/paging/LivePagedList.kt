// Stand-in for paging-runtime-ktx's toLiveData (androidx.paging:paging-runtime-ktx 2.1.2, which no
// registry serves): builds the LiveData with paging-runtime's LivePagedListBuilder.
package androidx.paging

import androidx.lifecycle.LiveData

/**
 * Takes only pageSize, unlike paging-runtime-ktx's toLiveData, which also accepts an initial load
 * key, a boundary callback and a fetch executor.
 */
fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(pageSize: Int): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, pageSize).build()
