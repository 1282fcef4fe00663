package jp.co.norratro.mosta.view.custom.navigation
