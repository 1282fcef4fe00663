package jp.co.norratro.mosta.tool
