/*
 * On the first attach of a home view, shows loading, rewrites the page table with a fixed set of
 * five sample pages, then collects the page list from the database and turns each page into a
 * card. The collection is launched in presenterScope, so it keeps updating the view for as long as
 * that scope lives.
 */
package com.example.savefromNew.browser.home

import android.content.SharedPreferences
import app.main.core.data.db.page.PageEntity
import app.main.core.ui.home.cards.CardItem
import app.main.core.ui.home.HomeView
import com.example.savefromNew.common.db.Database
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import moxy.MvpPresenter
import moxy.presenterScope

class HomePresenter (preferences:SharedPreferences,val database:Database):MvpPresenter<HomeView>(){

    override fun onFirstViewAttach() {
        viewState.showLoading()
        // Replaces the stored pages with a fixed sample set
        database.pageDao().deleteAll()
        database.pageDao().insert(PageEntity("123","asd"))
        database.pageDao().insert(PageEntity("1r23","axcvxcvxc"))
        database.pageDao().insert(PageEntity("1f23","fgh"))
        database.pageDao().insert(PageEntity("435","sdf"))
        database.pageDao().insert(PageEntity("12d3","123"))
        // A null title becomes an empty card title, and distinctUntilChanged skips an emission
        // equal to the previous list, so identical data does not redraw the cards.
        database.pageDao().getAll().distinctUntilChanged().onEach { data->
            val topSites=data.map { CardItem(it.title?:"",it.url) }
            // An empty table hides the card area instead of showing an empty list.
            if (topSites.isEmpty()) {
                viewState.setCardsVisible(false)
            }else {
                viewState.setCardsVisible(true)
                viewState.showCards(topSites)
            }
        }.launchIn(presenterScope)
    }

}
