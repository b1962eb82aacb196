package app.alvovel.ui
