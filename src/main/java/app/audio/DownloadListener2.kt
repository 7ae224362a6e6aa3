package app.audio

// Marker for the download service handed to Mp3DownloadTask.
interface DownloadListener2
