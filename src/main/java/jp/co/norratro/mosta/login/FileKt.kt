package jp.co.norratro.mosta.login
