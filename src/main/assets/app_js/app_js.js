// Served by DYKFQueryActivity to its page (requests for /android/app_js).
// The activity calls showOpen('photo') after a photo is taken and showOpen('voice') after a voice is recorded:
// the page's link to view the photo (id "openPhoto") or play the voice (id "openVoice") is then shown.
function showOpen(kind) {
    var link = document.getElementById(kind == 'photo' ? 'openPhoto' : 'openVoice');
    if (link) {
        link.style.display = '';
    }
}
